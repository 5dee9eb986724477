package standin;

/**
 * Messages: categories, lists, unread counts and read reports.
 */
class MessageRoutes {
    static void register(StandInServer s) {
    }
}
