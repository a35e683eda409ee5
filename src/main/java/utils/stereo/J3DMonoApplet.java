/*
 * Builds a Java 3D universe for the applet in init through StereoUtils, with no stereo and no menu
 * or slider, and places its canvas in the content pane. It then attaches the branch graph returned
 * by the subclass's createSceneGraph. The view platform transform is cached so callers can add
 * transforms to the camera after init.
 */
package utils.stereo;

import com.sun.j3d.utils.universe.SimpleUniverse;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JApplet;

public abstract class J3DMonoApplet extends JApplet
{
	protected SimpleUniverse universe = null;
    protected TransformGroup viewPlatformTransform;

	public abstract BranchGroup createSceneGraph();

    public void init()
	{
        universe = StereoUtils.createUniverse( this, false );
		
        viewPlatformTransform = universe.getViewingPlatform().getViewPlatformTransform();
        universe.addBranchGraph( createSceneGraph() );
	}

	/**
	 * This method can be used to concatenate a transformation to the view platform transform.
	 * @return the view platform transform group
	 */
	public TransformGroup getViewPlatformTransform()
	{
		return viewPlatformTransform;
	}

	public Canvas3D getCanvas3D()
	{
		Canvas3D result = null;

		// Before init has run the universe is null, and then this returns null.
		if ( universe != null )
			result =  universe.getViewingPlatform().getViewers()[0].getView().getCanvas3D( 0 );

		return result;
	}

	public SimpleUniverse getUniverse()
	{
		return universe;
	}
}
