// Stand-in for the app's backend servers: the forum endpoints (RankingRoutes), answered from the store in data.json.
package stubserver;

final class RankingRoutes {
    private RankingRoutes() {
    }

    static void register(StubServer s) {
    }
}
