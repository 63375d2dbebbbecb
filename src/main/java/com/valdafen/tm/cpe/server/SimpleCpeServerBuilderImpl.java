/*
 * Default assembly of a CpeServer. It loads settings through SettingsFactory with the server's
 * Android context. It registers each functional component under the manager type it serves, and
 * builds an AcsAgent whose TR-069 connection is bound to the same server. It maps 13 RPC names to
 * fresh handler objects. assembleOther adds nothing.
 */
package com.valdafen.tm.cpe.server;

import com.valdafen.tm.cpe.autoconfig.AutoConfigComponent;
import com.valdafen.tm.cpe.core.AcsAgent;
import com.valdafen.tm.cpe.core.CpeInitWorker;
import com.valdafen.tm.cpe.core.manager.AutoConfigManager;
import com.valdafen.tm.cpe.core.manager.DiagnosticsManager;
import com.valdafen.tm.cpe.core.manager.ImageManager;
import com.valdafen.tm.cpe.core.manager.LocalConfigManager;
import com.valdafen.tm.cpe.core.manager.MonitorManager;
import com.valdafen.tm.cpe.core.manager.RemoteConfigManager;
import com.valdafen.tm.cpe.core.manager.SoftwaremoduleManager;
import com.valdafen.tm.cpe.core.settings.SettingsFactory;
import com.valdafen.tm.cpe.diagnostics.DiagnosticsComponent;
import com.valdafen.tm.cpe.image.ImageComponent;
import com.valdafen.tm.cpe.monitor.MonitorComonent;
import com.valdafen.tm.cpe.rpcmethod.AddObject;
import com.valdafen.tm.cpe.rpcmethod.ChangeDUState;
import com.valdafen.tm.cpe.rpcmethod.DeleteObject;
import com.valdafen.tm.cpe.rpcmethod.Download;
import com.valdafen.tm.cpe.rpcmethod.FactoryReset;
import com.valdafen.tm.cpe.rpcmethod.GetParameterAttributes;
import com.valdafen.tm.cpe.rpcmethod.GetParameterNames;
import com.valdafen.tm.cpe.rpcmethod.GetParameterValues;
import com.valdafen.tm.cpe.rpcmethod.GetRPCMethods;
import com.valdafen.tm.cpe.rpcmethod.MessageNotify;
import com.valdafen.tm.cpe.rpcmethod.Reboot;
import com.valdafen.tm.cpe.rpcmethod.SetParameterAttributes;
import com.valdafen.tm.cpe.rpcmethod.SetParameterValues;
import com.valdafen.tm.cpe.softwaremodule.SoftwareModuleComponent;
import com.valdafen.tm.cpe.tr069.connection.Tr069Connection;
import com.valdafen.tm.cpe.tr069.connection.Tr069ConnectionImpl;
import com.valdafen.tm.cpe.webserver.CpeNotifyInterfaceComponent;
import com.valdafen.tm.cpe.webserver.JettyServer;

public class SimpleCpeServerBuilderImpl extends CpeServerBuilder {

    @Override
    protected void assembleSettings(CpeServer cpeServer) {
        // Settings are looked up by the Android context held by the server being built.
        cpeServer.injectSettings(SettingsFactory.getSettings(cpeServer.getAndroidContext()));
    }

    @Override
    protected void assembleAcsAgent(CpeServer cpeServer) {
        // The connection is created around this server and attached to the agent before the agent
        // is injected, so the agent is complete when the server receives it.
        AcsAgent agent = new AcsAgent();
        Tr069Connection connection = new Tr069ConnectionImpl(cpeServer);
        agent.setTr069Connection(connection);
        cpeServer.injectAcsAgent(agent);
    }

    @Override
    protected void assembleComponent(CpeServer cpeServer) {
        // One AutoConfigComponent instance is registered under three manager types. Looking up
        // AutoConfigManager, LocalConfigManager or RemoteConfigManager therefore resolves to the
        // same object and state.
        AutoConfigComponent autoConfig = new AutoConfigComponent();
        cpeServer.injectComponent(autoConfig, AutoConfigManager.class);
        cpeServer.injectComponent(autoConfig, LocalConfigManager.class);
        cpeServer.injectComponent(autoConfig, RemoteConfigManager.class);


        // Each of these components gets its own new instance and is keyed by exactly one manager
        // interface.
        cpeServer.injectComponent(new DiagnosticsComponent(), DiagnosticsManager.class);
        cpeServer.injectComponent(new ImageComponent(), ImageManager.class);
        cpeServer.injectComponent(new MonitorComonent(), MonitorManager.class);
        cpeServer.injectComponent(new SoftwareModuleComponent(), SoftwaremoduleManager.class);

        // The web server and notify component are passed with a null manager type, unlike the
        // components above, which are registered under one.
        cpeServer.injectComponent(new JettyServer(), null);
        // The init worker goes through its own injection method rather than injectComponent, and
        // is injected between the two null-keyed components.
        cpeServer.injectCpeInitWorker(new CpeInitWorker());
        cpeServer.injectComponent(new CpeNotifyInterfaceComponent(), null);
    }

    @Override
    protected void assembleCpeRpcMethod(CpeServer cpeServer) {
        // Each string key is paired with a new handler instance; 13 names are registered, from
        // AddObject through ChangeDUState.
        cpeServer.injectCpeRpcMethod("AddObject",new AddObject());
        cpeServer.injectCpeRpcMethod("DeleteObject",new DeleteObject());
        cpeServer.injectCpeRpcMethod("Download",new Download());
        cpeServer.injectCpeRpcMethod("GetParameterAttributes",new GetParameterAttributes());
        cpeServer.injectCpeRpcMethod("GetParameterNames",new GetParameterNames());
        cpeServer.injectCpeRpcMethod("GetParameterValues",new GetParameterValues());
        cpeServer.injectCpeRpcMethod("GetRPCMethods",new GetRPCMethods());
        cpeServer.injectCpeRpcMethod("Reboot",new Reboot());
        cpeServer.injectCpeRpcMethod("SetParameterAttributes",new SetParameterAttributes());
        cpeServer.injectCpeRpcMethod("SetParameterValues",new SetParameterValues());
        cpeServer.injectCpeRpcMethod("MessageNotify",new MessageNotify());
        cpeServer.injectCpeRpcMethod("FactoryReset",new FactoryReset());
        cpeServer.injectCpeRpcMethod("ChangeDUState",new ChangeDUState());
    }

    /**
     * Intentionally empty hook; a subclass can override it to add anything after the RPC methods
     * are in place.
     */
    @Override
    protected void assembleOther(CpeServer cpeServer) {

    }
}
