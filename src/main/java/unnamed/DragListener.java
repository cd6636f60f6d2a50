/*
 * A single-method interface, so an anonymous class can supply the drag callback; both arguments
 * are row positions.
 */
package unnamed;

/**
 * Callback invoked while a row is dragged, with the position it comes from and the one it is over.
 */
public interface DragListener 
{
    public void drag( int from, int to );
}
