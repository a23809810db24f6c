// Stand-in for Paper's PluginMeta: what the plug-in's plugin.yml says.
package io.papermc.paper.plugin.configuration;

import java.util.Map;

public class PluginMeta {

    private final Map<String, Object> description;

    public PluginMeta(Map<String, Object> description) {
        this.description = description;
    }

    public String getName() {
        return String.valueOf(description.get("name"));
    }

    public String getVersion() {
        return String.valueOf(description.get("version"));
    }

    public String getMainClass() {
        return String.valueOf(description.get("main"));
    }
}
