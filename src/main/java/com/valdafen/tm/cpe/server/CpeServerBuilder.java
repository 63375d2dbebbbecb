/*
 * Builds the process-wide CpeServer, using a builder that can be swapped and defaults to
 * SimpleCpeServerBuilderImpl. build() creates the server, then runs the five abstract assembly
 * steps in a fixed order that subclasses cannot change. buildCpeServer builds once and returns the
 * cached server on every later call, so setCpeServerBuilder only has an effect if it is called
 * before the first buildCpeServer.
 */
package com.valdafen.tm.cpe.server;

import android.content.Context;

public abstract class CpeServerBuilder {

    private static CpeServerBuilder defaultBuilder = new SimpleCpeServerBuilderImpl();

    public static void setCpeServerBuilder(CpeServerBuilder defaultFactory)
    {
        if (defaultFactory == null) {
            throw new NullPointerException("defaultFactory");
        }
        defaultBuilder = defaultFactory;
    }

    public static CpeServer buildCpeServer(Context ctx) {
        // The first call decides which builder is used; after that the builder is never consulted
        // again.
        if (sCpeServer == null) {
            sCpeServer = defaultBuilder.build(ctx);
        }
        return sCpeServer;
    }

    private static CpeServer sCpeServer;

    public CpeServer build(Context ctx)
    {
        // Order matters to subclasses: settings are injected first, then components, the ACS
        // agent, RPC methods and finally the free hook.
        CpeServer cs =  new CpeServer(ctx);
        assembleSettings(cs);
        assembleComponent(cs);
        assembleAcsAgent(cs);
        assembleCpeRpcMethod(cs);
        assembleOther(cs);
        return cs;
    }

    protected abstract void assembleSettings(CpeServer cpeServer);

    protected abstract void assembleComponent(CpeServer cpeServer);

    protected abstract void assembleAcsAgent(CpeServer cpeServer);

    protected abstract void assembleCpeRpcMethod(CpeServer cpeServer);

    protected abstract void assembleOther(CpeServer cpeServer);
}
