// Stand-in for the app's backend servers: the forum endpoints (SearchRoutes), answered from the store in data.json.
package stubserver;

final class SearchRoutes {
    private SearchRoutes() {
    }

    static void register(StubServer s) {
    }
}
