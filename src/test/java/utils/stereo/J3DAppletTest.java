/*
 * Drives the mono and stereo applet bases through init without a browser and checks what ends up
 * in the content pane, menu bar, system properties and the universe's view. Each test stores the
 * applet's universe in a field right after init, so the @After method can clean it up even when a
 * later assertion fails. Checks that need stereo hardware use assumeTrue, so on a canvas without
 * stereo they are skipped rather than failed. The slider is found through nested BorderLayout
 * positions, not by reference.
 */
package utils.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static utils.stereo.StereoUtilsTest.assertEyes;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.TransformGroup;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.vecmath.Point3d;

import org.junit.After;
import org.junit.Test;

public class J3DAppletTest
{
    /**
     * Records the view platform transform while the scene is built; the test compares it with the
     * universe's, which shows the universe already exists when createSceneGraph is called.
     */
    static class MonoScene extends J3DMonoApplet
    {
        final BranchGroup scene = new BranchGroup();
        TransformGroup transformSeenByScene;

        public BranchGroup createSceneGraph()
        {
            transformSeenByScene = getViewPlatformTransform();
            return scene;
        }
    }

    static class StereoScene extends J3DStereoApplet
    {
        public BranchGroup createSceneGraph()
        {
            return new BranchGroup();
        }
    }

    private SimpleUniverse universe;

    @After
    public void cleanUp()
    {
        // The field stays null when init threw before it was assigned.
        if ( universe != null )
            universe.cleanup();
    }

    /**
     * Throws ClassCastException if the container does not use BorderLayout, and returns null when
     * nothing sits at that position.
     */
    private static Component at( Container container, String position )
    {
        return ( (BorderLayout) container.getLayout() ).getLayoutComponent( container, position );
    }

    private static JSlider slider( JApplet applet )
    {
        // The content pane's south area holds a container whose own south area holds the slider.
        return (JSlider) at( (Container) at( applet.getContentPane(), BorderLayout.SOUTH ), BorderLayout.SOUTH );
    }

    @Test
    public void monoAppletPutsCanvasAndSceneIntoContentPane()
    {
        MonoScene applet = new MonoScene();
        // The canvas is only created by init.
        assertNull( applet.getCanvas3D() );
        applet.init();
        universe = applet.getUniverse();

        assertSame( universe.getCanvas(), applet.getCanvas3D() );
        assertSame( applet.getCanvas3D(), at( applet.getContentPane(), BorderLayout.CENTER ) );
        assertTrue( applet.scene.isLive() );
        assertSame( universe.getViewingPlatform().getViewPlatformTransform(), applet.transformSeenByScene );
        assertNull( applet.getJMenuBar() );
    }

    @Test
    public void stereoAppletRequiresStereoAndAddsModeMenuAndSlider()
    {
        StereoScene applet = new StereoScene();
        applet.init();
        universe = applet.getUniverse();
        assertSame( universe, applet.getSimpleUniverse() );
        assertEquals( "REQUIRED", System.getProperty( "j3d.stereo" ) );
        assertEquals( "true", System.getProperty( "j3d.sharedstereozbuffer" ) );

        JMenu modeMenu = applet.getJMenuBar().getMenu( 0 );
        assertEquals( "Mode Info", modeMenu.getText() );
        assertTrue( modeMenu.getItem( 0 ).getText().startsWith( "Scene antialiasing supported by hardware: " ) );

        assumeTrue( applet.getCanvas3D().getStereoAvailable() );
        assertTrue( applet.getCanvas3D().getStereoEnable() );
        JSlider slider = slider( applet );
        assertEquals( 0, slider.getMinimum() );
        assertEquals( 50, slider.getMaximum() );
        // The default value 6 matches the default eye distance: StereoUtilsTest expects eyes at
        // ±0.003, half of 6 read in thousandths.
        assertEquals( 6, slider.getValue() );
    }

    @Test
    public void sliderRestingValueMovesEyesKeepingYAndZ()
    {
        StereoScene applet = new StereoScene();
        applet.init();
        universe = applet.getUniverse();
        assumeTrue( applet.getCanvas3D().getStereoAvailable() );
        JSlider slider = slider( applet );
        // Eyes are placed off-centre in y and z so the checks show that the slider changes only x.
        universe.getViewer().getView().getPhysicalBody().setLeftEyePosition( new Point3d( -0.003, 0.1, 0.2 ) );
        universe.getViewer().getView().getPhysicalBody().setRightEyePosition( new Point3d( 0.003, 0.1, 0.2 ) );

        // A value of 20 gives an eye distance of 0.02, so each eye sits 0.01 from the centre.
        slider.setValue( 20 );
        assertEyes( universe, 0.01, 0.1, 0.2 );

        // While adjusting is true the value is still moving; once it goes false, the final value
        // 30 puts the eyes at ±0.015.
        slider.setValueIsAdjusting( true );
        slider.setValue( 30 );
        slider.setValueIsAdjusting( false );
        assertEyes( universe, 0.015, 0.1, 0.2 );
    }
}
