// Stand-in for the DataHub SDK's WorkContext: the singleton holding the GlobelConfig and the
// services (IDeviceManager) that TDreamDHSDK.init fills.
package com.solrelor.datahub.core;

import java.util.HashMap;
import java.util.Map;

public class WorkContext {

    private static final WorkContext _instance = new WorkContext();

    private final GlobelConfig _globelConfig = new GlobelConfig();
    private final Map<Class<?>, Object> _services = new HashMap<Class<?>, Object>();

    private WorkContext() {
    }

    public static WorkContext getInstance() {
        return _instance;
    }

    public GlobelConfig getGlobelConfig() {
        return _globelConfig;
    }

    public synchronized Object getService(Class<?> clazz) {
        return _services.get(clazz);
    }

    public synchronized void registerService(Class<?> clazz, Object service) {
        _services.put(clazz, service);
    }
}
