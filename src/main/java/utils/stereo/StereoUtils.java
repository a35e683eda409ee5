/*
 * Builds Java 3D universes that use stereo when the display offers it, and embeds them in a Swing
 * applet. createUniverse(boolean) sets the stereo and shared z-buffer system properties and picks
 * a graphics configuration that requires scene antialiasing and, if asked, stereo; when none
 * matches, it resets the properties and uses the preferred configuration. It then adds a nominal
 * view, mouse orbiting and, when stereo is available, a custom eye separation. The applet overload
 * wraps that universe, ties the applet to the canvas's graphics configuration and fills the
 * content pane. It can also add a mode menu and an eye-distance slider whose listener rewrites the
 * first viewer's eye positions.
 */
package utils.stereo;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.lang.reflect.Method;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.PhysicalBody;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point3d;

public class StereoUtils
{
    /**
     * Converts between slider integers and eye separation in PhysicalBody units: slider value 6
     * gives 6 / 1000 = 0.006.
     */
    private static final double EYE_FACTOR = 1000;

    private static final String SHARED_Z_BUFFER = "j3d.sharedstereozbuffer";
    private static final String STEREO = "j3d.stereo";
    private static final String STEREO_REQUIRED = "REQUIRED";
    private static final String STEREO_UNNECESSARY = "UNNECESSARY";

    private static final String ANTIALIAS = "j3d.implicitAntialiasing";

    public final static String J3D_STEREO = "j3d.stereo";
    public final static String J3D_UNDEFINED = "UNDEFINED";
    public final static String J3D_REQUIERED = "REQUIRED";
    public final static String J3D_PREFERRED = "PREFERRED";

    private static void setSharedZBuffer( boolean value )
    {
        try
        {
            // Any exception, such as a SecurityException when property writes are denied, is
            // printed and swallowed, so the caller goes on with the old value.
            System.out.print( "Setting property \"" + SHARED_Z_BUFFER + "\" to \"" + value + "\"..." );
            System.setProperty( SHARED_Z_BUFFER, value + "" );
            System.out.println( "o.k." );
        }
        catch ( Exception e )
        {
            System.out.println( "failed: " + e );
        }
    }

    public static void setSharedZBuffer()
    {
        setSharedZBuffer( true );
    }

    public static void unsetSharedZBuffer()
    {
        setSharedZBuffer( false );
    }

    private static void setStereo( String value )
    {
        try
        {
            System.out.print( "Setting property \"" + STEREO + "\" to \"" + value + "\"..." );

            System.setProperty( STEREO, value );

            System.out.println( "o.k." );
        }
        catch ( Exception e )
        {
            System.out.println( "failed: " + e );
        }
    }

    public static void setStereo()
    {
        setStereo( STEREO_REQUIRED );
    }

    public static void unsetStereo()
    {
        setStereo( STEREO_UNNECESSARY );
    }

    /**
     * Applies slider moves to the eye positions of the first viewer's PhysicalBody, changing only
     * x and keeping each eye's y and z.
     */
    private static class EyeDistanceListener implements ChangeListener
    {
        private final SimpleUniverse universe;

        private EyeDistanceListener( SimpleUniverse universe )
        {
            this.universe = universe;
        }

        public void stateChanged( ChangeEvent e )
        {
            JSlider source = (JSlider) e.getSource();

            // Only the value the slider comes to rest on is applied: the end of a drag, a key or
            // setValue. Values passed during a drag are skipped.
            if ( !source.getValueIsAdjusting() )
            {
                // Example: slider value 10 gives 0.01, so the left eye goes to x = -0.005 and the
                // right eye to x = 0.005, symmetric about the head centre.
                double eyeDistance = source.getValue() / EYE_FACTOR;

                PhysicalBody physicalBody = universe.getViewingPlatform().getViewers()[0].getView().getPhysicalBody();
                Point3d point = new Point3d();

                physicalBody.getLeftEyePosition( point );
                point.x = -eyeDistance / 2.0;
                physicalBody.setLeftEyePosition( point );

                physicalBody.getRightEyePosition( point );
                point.x = eyeDistance / 2.0;
                physicalBody.setRightEyePosition( point );
            }
        }
    }

    /**
     * A stereo request also turns on the menu and slider; a mono request gets neither.
     */
    public static SimpleUniverse createUniverse( JApplet applet, boolean stereoFlag )
    {
        if ( stereoFlag )
            return createUniverse( applet, stereoFlag, true );
        else
            return createUniverse( applet, stereoFlag, false );
    }

    public static SimpleUniverse createUniverse( final JApplet applet, boolean stereoFlag, boolean addControls )
    {
        SimpleUniverse universe;
        ViewingPlatform viewingPlatform;
        Canvas3D canvas;
        JMenuBar menuBar;

        // The canvas below is the one made by createCanvas3D, since SimpleUniverse puts it as
        // canvas 0 of its single viewer.
        universe = StereoUtils.createUniverse( stereoFlag );
        viewingPlatform = universe.getViewingPlatform();
        canvas = viewingPlatform.getViewers()[0].getView().getCanvas3D( 0 );

        // Force the applet to use the graphics configuration of the 3D canvas, also after hierarchy changes
        final GraphicsConfiguration gcFrom3DCanvas = canvas.getGraphicsConfiguration();
        final Method methodSetGC;
        try
        {
            // setGraphicsConfiguration is not public on Component, so it is reached by reflection;
            // any failure in lookup, access or the first call ends here as a RuntimeException that
            // keeps only the message.
            methodSetGC = java.awt.Component.class.getDeclaredMethod( "setGraphicsConfiguration", GraphicsConfiguration.class );
            methodSetGC.setAccessible( true );
            methodSetGC.invoke( applet, gcFrom3DCanvas );
            // The listener reapplies the configuration on every hierarchy event, whatever its
            // flags, so re-parenting the applet keeps it on the canvas's configuration.
            applet.addHierarchyListener( new HierarchyListener()
            {
                public void hierarchyChanged( HierarchyEvent e )
                {
                    try
                    {
                        methodSetGC.invoke( applet, gcFrom3DCanvas );
                    }
                    catch ( Exception ex )
                    {
                        throw new RuntimeException( "from inner: " + ex.getMessage() );
                    }
                }
            } );
        }
        catch ( Exception ex )
        {
            throw new RuntimeException( ex.getMessage() );
        }

        // Java 3D reports this count as 1 when the hardware antialiases in a single pass, so
        // multi-pass or unsupported antialiasing leaves it disabled.
        boolean useSceneAntialiasing = ( (Integer) ( universe.getCanvas().queryProperties().get( "sceneAntialiasingNumPasses" ) ) ).intValue() == 1;

        System.out.println( "Scene antialiasing supported by hardware: " + useSceneAntialiasing );
        canvas.getView().setSceneAntialiasingEnable( useSceneAntialiasing );

        // Reflects what the canvas's configuration offers, not what was requested, and decides
        // whether the slider is shown.
        boolean stereo = canvas.getStereoAvailable();
        Container container;

        container = applet.getContentPane();
        // Replaces any earlier layout so the canvas fills the centre and the slider, if added,
        // sits in the south.
        container.setLayout( new BorderLayout() );
        container.add( canvas, BorderLayout.CENTER );

        if ( addControls )
        {
            // An existing menu bar is reused and the mode menu is appended to it.
            menuBar = applet.getJMenuBar();
            if ( menuBar == null )
            {
                menuBar = new JMenuBar();
                applet.setJMenuBar( menuBar );
            }

            JMenu modeMenu = new JMenu( "Mode Info" );
            menuBar.add( modeMenu );
            modeMenu.add( new JMenuItem( "Scene antialiasing supported by hardware: " + useSceneAntialiasing ) );

            if ( stereo )
            {
                Point3d left = new Point3d();
                Point3d right = new Point3d();
                universe.getViewingPlatform().getViewers()[0].getView().getPhysicalBody().getLeftEyePosition( left );
                universe.getViewingPlatform().getViewers()[0].getView().getPhysicalBody().getRightEyePosition( right );
                // Separation times 1000, truncated by the cast: a 0.006 separation gives a value
                // near 6, and a product just under an integer drops to the one below.
                int initDistance = (int) ( EYE_FACTOR * ( right.x - left.x ) );

                JLabel sliderLabel = new JLabel( "Eye distance", JLabel.CENTER );
                sliderLabel.setAlignmentX( Component.CENTER_ALIGNMENT );

                int min = 0;
                int max = 50;

                // The slider covers 0 to 50, that is 0 to 0.05 separation; JSlider throws
                // IllegalArgumentException if initDistance falls outside this range.
                JSlider slider = new JSlider( JSlider.HORIZONTAL, min, max, initDistance );
                slider.setMajorTickSpacing( 5 );
                slider.setMinorTickSpacing( 1 );
                slider.setPaintTicks( true );
                slider.setPaintLabels( true );
                slider.setPaintTrack( true );
                slider.addChangeListener( new EyeDistanceListener( universe ) );
                JPanel labelAndSlider = new JPanel();
                labelAndSlider.setLayout( new BorderLayout() );
                labelAndSlider.add( sliderLabel, BorderLayout.NORTH );
                labelAndSlider.add( slider, BorderLayout.SOUTH );

                container.add( labelAndSlider, BorderLayout.SOUTH );

                modeMenu.add( new JMenuItem( "Running in stereo mode :-)" ) );
            }
            else
            {
                // A mono request gets no line here, since stereo was not expected.
                if ( stereoFlag )
                {
                    modeMenu.add( new JMenuItem( "Not running in stereo mode, check output on console :-(" ) );
                }
            }

            modeMenu.add( new JMenuItem( "" ) );
            modeMenu.addSeparator();
            modeMenu.add( new JMenuItem( "Contact: support@stereo-lab.example" ) );

        }

        // Reports availability from the canvas, not whether stereo was requested.
        System.out.println( ( stereo ? "Runing" : "Not running" ) + " in stereo mode." );

        return universe;
    }

    private static Canvas3D createCanvas3D( boolean stereoFlag )
    {
        Canvas3D canvas3D;

        // The properties are set before the canvas is created here, and they are reset below if no
        // matching configuration exists.
        if ( stereoFlag )
        {
            setStereo();
            setSharedZBuffer();
        }

        // Get a suitable Canvas
        GraphicsConfigTemplate3D gct = new GraphicsConfigTemplate3D();
        // Scene antialiasing is always REQUIRED, so a missing antialiasing mode alone can send
        // even a mono request to the fallback.
        gct.setSceneAntialiasing( GraphicsConfigTemplate3D.REQUIRED );
        if ( stereoFlag )
        {
            gct.setStereo( GraphicsConfigTemplate3D.REQUIRED );
        }
        GraphicsConfiguration configuration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration( gct );
        // getBestConfiguration yields null when no configuration meets the template; the fallback
        // then resets both properties and uses SimpleUniverse's preferred configuration.
        if ( configuration == null )
        {
            System.out.println( ">>> No stereo configuration wanted or available!" );
            unsetStereo();
            unsetSharedZBuffer();
            configuration = SimpleUniverse.getPreferredConfiguration();
        }
        canvas3D = new Canvas3D( configuration );
        System.out.println( "Stereo mode is available for this canvas: " + canvas3D.getStereoAvailable() );
        // Stereo is enabled only when both requested and available; the non-short-circuit &
        // evaluates both sides.
        canvas3D.setStereoEnable( stereoFlag & canvas3D.getStereoAvailable() );

        return canvas3D;
    }

    public static SimpleUniverse createUniverse( boolean stereoFlag )
    {
        Canvas3D canvas3D;
        SimpleUniverse universe;
        ViewingPlatform viewingPlatform;
        OrbitBehavior orbit;
        boolean stereo;
        BoundingSphere bounds;

        canvas3D = createCanvas3D( stereoFlag );
        // Availability, not the request, decides the eye setup, so a mono request on a
        // stereo-capable configuration still gets the custom eye positions.
        stereo = canvas3D.getStereoAvailable();

        universe = new SimpleUniverse( canvas3D );

        viewingPlatform = universe.getViewingPlatform();
        // Moves the view back so that objects near the origin, within about -1 to 1, fit in the
        // view.
        viewingPlatform.setNominalViewingTransform();

        if ( stereo )
            setPhysicalBody( universe );

        // orbit behaviour flags
        orbit = new OrbitBehavior( canvas3D, OrbitBehavior.REVERSE_ALL | OrbitBehavior.PROPORTIONAL_ZOOM );
        // The orbit behaviour runs only while the view platform is within 100 units of the origin.
        bounds = new BoundingSphere( new Point3d( 0.0, 0.0, 0.0 ), 100.0 );
        orbit.setSchedulingBounds( bounds );
        viewingPlatform.setViewPlatformBehavior( orbit );

        return universe;
    }

    /**
     * Default eye separation in PhysicalBody units, matching slider position 6.
     */
    private final static double EYE_DISTANCE = 0.006;

    public static void setPhysicalBody( SimpleUniverse universe )
    {
        setPhysicalBody( universe, EYE_DISTANCE );
    }

    public static void setPhysicalBody( SimpleUniverse universe, double eyeDistance )
    {
        double zDistance = 0.0;
        PhysicalBody physicalBody;

        // A new PhysicalBody replaces the current one, so every other body setting returns to the
        // constructor defaults. With 0.006 the eyes sit at x = -0.003 and x = 0.003, with y and z
        // at 0.
        physicalBody = new PhysicalBody( new Point3d( -eyeDistance / 2.0, 0.0, zDistance ), new Point3d( eyeDistance / 2.0, 0.0, zDistance ) );
        universe.getViewingPlatform().getViewers()[0].getView().setPhysicalBody( physicalBody );
    }
}
