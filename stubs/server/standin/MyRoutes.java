package standin;

/**
 * The my tab: profile updates, password, log off, log out, collections and history.
 */
class MyRoutes {
    static void register(StandInServer s) {
    }
}
