package standin;

/**
 * Albums and their classes: contents, play sources, likes, collects, study and task reports.
 */
class AlbumRoutes {
    static void register(StandInServer s) {
    }
}
