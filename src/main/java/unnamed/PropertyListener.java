package unnamed;

public interface PropertyListener {

    /**
     * Receives a named property with its float value.
     */
    public void onProperty(String name, float value);
    
}
