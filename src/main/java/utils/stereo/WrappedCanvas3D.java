/*
 * A Canvas3D that keeps the graphics configuration it was built with. Each time a hierarchy event
 * reports exactly a parent change, it forces that configuration onto the topmost ancestor through
 * Component's non-public setGraphicsConfiguration.
 */
package utils.stereo;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.event.HierarchyEvent;

import javax.media.j3d.Canvas3D;

public class WrappedCanvas3D extends Canvas3D
{
	private GraphicsConfiguration initialGC;

	public WrappedCanvas3D( GraphicsConfiguration graphicsConfiguration )
	{
		super( graphicsConfiguration );
		System.out.printf( ">>> creating instance of %s\n\n", getClass().getName() ); 
		initialGC = getGraphicsConfiguration();

		addHierarchyListener( new java.awt.event.HierarchyListener()
		{
			@Override
			public void hierarchyChanged( java.awt.event.HierarchyEvent e )
			{

				// Equality, not a bit test, so events that carry PARENT_CHANGED together with
				// other flags are ignored.
				if ( e.getChangeFlags() == HierarchyEvent.PARENT_CHANGED )
				{
					try
					{
						java.lang.reflect.Method method;

						method = java.awt.Component.class.getDeclaredMethod( "setGraphicsConfiguration", java.awt.GraphicsConfiguration.class );
						method.setAccessible( true );
						Component topmostComponent = getTopmostComponent( e.getChangedParent() );

						if ( topmostComponent != null && initialGC != null )
						{
							method.invoke( topmostComponent, initialGC );
						}
					}
					catch ( Exception ex )
					{
						// Any reflection failure is rethrown with only its message, on the thread
						// that delivered the event.
						throw new RuntimeException( ex.getMessage() );
					}

				}
			}
		} );

	}

	/**
	 * Follows getParent recursively and returns the last non-null component; a null argument gives
	 * null.
	 */
	private Component getTopmostComponent( Component component )
	{
		System.out.printf( ">>> %s.getTopmostComponent\n", getClass().getName() );
		
		if ( component == null )
			return null;

		java.awt.Container parent = component.getParent();

		if ( parent != null && parent instanceof Component )
		{
			return getTopmostComponent( parent );
		}
		else
		{
			return component;
		}
	}

}
