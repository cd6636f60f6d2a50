package unnamed;

/**
 * Callback invoked with a new position given as two ints.
 */
public interface PositionChangeListener 
{
    public void onPositionChanged( int l, int t );
}
