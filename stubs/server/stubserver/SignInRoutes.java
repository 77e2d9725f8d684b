// Stand-in for the app's backend servers: the forum endpoints (SignInRoutes), answered from the store in data.json.
package stubserver;

final class SignInRoutes {
    private SignInRoutes() {
    }

    static void register(StubServer s) {
    }
}
