/*
 * Stereo form of the base applet: init runs the same steps but asks StereoUtils for a stereo
 * universe, which also adds the mode menu and, when stereo is available, the eye-distance slider.
 */
package utils.stereo;

import com.sun.j3d.utils.universe.SimpleUniverse;

public abstract class J3DStereoApplet extends J3DMonoApplet
{
    public void init()
    {
        universe = StereoUtils.createUniverse( this, true );

        viewPlatformTransform = universe.getViewingPlatform().getViewPlatformTransform();
        universe.addBranchGraph( createSceneGraph() );
    }

    public SimpleUniverse getSimpleUniverse()
    {
        return universe;
    }
}
