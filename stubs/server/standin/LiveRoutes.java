package standin;

/**
 * Live classes: details and their media.
 */
class LiveRoutes {
    static void register(StandInServer s) {
    }
}
