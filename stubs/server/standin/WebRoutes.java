package standin;

import java.nio.charset.StandardCharsets;

/**
 * The H5 pages the app opens (h5Pages and xyzj addresses of the config, the live detail page
 * with its live id, any page of the H5 site): a small page titled from its path.
 */
class WebRoutes {
    static void register(StandInServer s) {
        s.routePrefix("GET", "/h5/", req -> {
            String title = req.path.substring("/h5/".length());
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1></body></html>";
            return new StandInServer.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }
}
