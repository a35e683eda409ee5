/*
 * Tests the static helpers that build a SimpleUniverse for an applet or on its own, replace the
 * viewer's physical body, and switch the Java 3D stereo system properties. Every universe a test
 * creates goes through track, and the @After method cleans them all up, so a failed assertion does
 * not leave them open. assertEyes is shared with J3DAppletTest and compares both eyes to a
 * symmetric pair with a 1e-9 tolerance, which allows for rounding in the halving. Tests that need
 * stereo hardware call assumeTrue first and are skipped without it.
 */
package utils.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.PhysicalBody;
import javax.media.j3d.View;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.vecmath.Point3d;

import org.junit.After;
import org.junit.Test;

public class StereoUtilsTest
{
    private final List<SimpleUniverse> universes = new ArrayList<>();

    @After
    public void cleanUp()
    {
        for ( SimpleUniverse universe : universes )
            universe.cleanup();
    }

    /**
     * Returns its argument so that creating and registering a universe fit in one expression.
     */
    private SimpleUniverse track( SimpleUniverse universe )
    {
        universes.add( universe );
        return universe;
    }

    /** Asserts the eyes at x = -halfDistance and x = halfDistance, both with the given y and z. */
    static void assertEyes( SimpleUniverse universe, double halfDistance, double y, double z )
    {
        PhysicalBody body = universe.getViewer().getView().getPhysicalBody();
        Point3d left = new Point3d();
        Point3d right = new Point3d();
        body.getLeftEyePosition( left );
        body.getRightEyePosition( right );
        // The message carries the actual point, so a failure shows where the eye ended up.
        assertTrue( "left eye " + left, left.epsilonEquals( new Point3d( -halfDistance, y, z ), 1e-9 ) );
        assertTrue( "right eye " + right, right.epsilonEquals( new Point3d( halfDistance, y, z ), 1e-9 ) );
    }

    @Test
    public void universeInAnyAppletKeepsHostMenusAndCanvasConfiguration()
    {
        JApplet applet = new JApplet();
        JMenuBar menuBar = new JMenuBar();
        menuBar.add( new JMenu( "File" ) );
        applet.setJMenuBar( menuBar );
        // A menu bar that already holds a File menu lets the test show that the helper appends
        // Mode Info to the host's bar instead of replacing it.
        SimpleUniverse universe = track( StereoUtils.createUniverse( applet, true, true ) );

        assertSame( menuBar, applet.getJMenuBar() );
        assertEquals( 2, menuBar.getMenuCount() );
        assertEquals( "File", menuBar.getMenu( 0 ).getText() );
        assertEquals( "Mode Info", menuBar.getMenu( 1 ).getText() );

        GraphicsConfiguration canvasConfiguration = universe.getCanvas().getGraphicsConfiguration();
        // The applet reports the canvas's configuration; a fresh JFrame reports a different one,
        // and once the applet is put into the frame it still reports the canvas's.
        assertSame( canvasConfiguration, applet.getGraphicsConfiguration() );
        JFrame frame = new JFrame();
        assertNotSame( canvasConfiguration, frame.getGraphicsConfiguration() );
        frame.add( applet );
        assertSame( canvasConfiguration, applet.getGraphicsConfiguration() );
        frame.dispose();

        JApplet bare = new JApplet();
        // With the last flag false no menu bar is set, and the content pane holds a single
        // component.
        track( StereoUtils.createUniverse( bare, true, false ) );
        assertNull( bare.getJMenuBar() );
        assertEquals( 1, bare.getContentPane().getComponentCount() );
    }

    @Test
    public void standaloneUniverseOrbitsAndEnablesStereoOnlyWhenAsked()
    {
        SimpleUniverse mono = track( StereoUtils.createUniverse( false ) );
        assertTrue( mono.getViewingPlatform().getViewPlatformBehavior() instanceof OrbitBehavior );
        assertFalse( mono.getCanvas().getStereoEnable() );

        SimpleUniverse stereo = track( StereoUtils.createUniverse( true ) );
        // The mono checks run first, so they still count when a missing stereo capability skips
        // the rest.
        assumeTrue( stereo.getCanvas().getStereoAvailable() );
        assertEyes( stereo, 0.003, 0, 0 );
        assertTrue( stereo.getCanvas().getStereoEnable() );
    }

    @Test
    public void setPhysicalBodyReplacesTheBodyWithEyesAtHalfTheDistance()
    {
        SimpleUniverse universe = track( StereoUtils.createUniverse( false ) );
        View view = universe.getViewer().getView();
        PhysicalBody old = view.getPhysicalBody();
        // The old body's left eye is moved off-centre so that a body left in place would fail the
        // later checks.
        old.setLeftEyePosition( new Point3d( -0.1, 0.2, 0.3 ) );

        // 0.02 is the full eye distance, giving eyes at ±0.01 with y and z at zero.
        StereoUtils.setPhysicalBody( universe, 0.02 );
        assertNotSame( old, view.getPhysicalBody() );
        assertEyes( universe, 0.01, 0, 0 );

        // Without a distance the default puts the eyes at ±0.003.
        StereoUtils.setPhysicalBody( universe );
        assertEyes( universe, 0.003, 0, 0 );
    }

    @Test
    public void stereoPropertySwitches()
    {
        // These properties are JVM-wide, so each assertion reads the value written by the call
        // just before it.
        StereoUtils.setStereo();
        assertEquals( "REQUIRED", System.getProperty( "j3d.stereo" ) );
        StereoUtils.unsetStereo();
        assertEquals( "UNNECESSARY", System.getProperty( "j3d.stereo" ) );
        StereoUtils.setSharedZBuffer();
        assertEquals( "true", System.getProperty( "j3d.sharedstereozbuffer" ) );
        StereoUtils.unsetSharedZBuffer();
        assertEquals( "false", System.getProperty( "j3d.sharedstereozbuffer" ) );
    }
}
