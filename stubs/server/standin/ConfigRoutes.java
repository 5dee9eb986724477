package standin;

/**
 * The startup config: ad, h5 pages, upgrade and training camp, from the seed's "config".
 */
class ConfigRoutes {
    static void register(StandInServer s) {
        s.route("GET", "/hqproxy/configs/get/v2.0", req -> s.data.get("config"));
    }
}
