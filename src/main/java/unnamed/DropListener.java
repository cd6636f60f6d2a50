/*
 * A single-method interface, so an anonymous class can supply the drop callback; both arguments
 * are row positions.
 */
package unnamed;

/**
 * Callback invoked when a dragged row is dropped, with its start and final positions.
 */
public interface DropListener 
{
    public void drop( int from, int to );
}
