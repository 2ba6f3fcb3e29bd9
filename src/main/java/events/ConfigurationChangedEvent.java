package events;

/**
 * Asks for a component, by its key name, to be enabled or disabled.
 */
public class ConfigurationChangedEvent {
    private final String componentName;
    private final boolean enabled;

    public ConfigurationChangedEvent(String componentName, boolean enabled) {
        this.componentName = componentName;
        this.enabled = enabled;
    }

    public String getComponentName() {
        return componentName;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
