package dictation.stubserver;

/**
 * Test-only changes to the backend replacement's store, kept among the tests: nothing in the server or
 * the app can make a user a member without a claim or a code.
 */
public final class ServerHooks
    {
        private ServerHooks()
            {
            }

        /** Makes the user of this mobile a member for some days. */
        public static void grantVip(StubServer server, String mobile, int days)
            {
                synchronized (server)
                    {
                        StubServer.extendVip(server.account(mobile), days);
                    }
            }

        /** Adds a one-use code that get_coupon redeems for some days of membership. */
        public static void addRedeemCode(StubServer server, String code, int days)
            {
                synchronized (server)
                    {
                        server.redeemCodes.put(code, days);
                    }
            }
    }
