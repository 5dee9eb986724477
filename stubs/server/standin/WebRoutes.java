package standin;

/**
 * The H5 pages the app opens (h5Pages and xyzj addresses of the config).
 */
class WebRoutes {
    static void register(StandInServer s) {
    }
}
