package unnamed;

/**
 * Callback invoked with new size values w and h.
 */
public interface SizeChangeListener 
{
    public void onSizeChanged( int w, int h );
}
