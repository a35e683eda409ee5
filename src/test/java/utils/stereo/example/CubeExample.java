/*
 * Builds a cube scene for the stereo applet base, and in main hosts the applet in a frame, calling
 * init before showing it and start after.
 */
package utils.stereo.example;

import com.sun.j3d.utils.geometry.ColorCube;

import javax.media.j3d.BranchGroup;
import javax.swing.JFrame;

import utils.stereo.J3DStereoApplet;

/**
 * Example, not a test: does the applet host's part for a J3DStereoApplet showing a cube.
 */
public class CubeExample extends J3DStereoApplet
{
    public BranchGroup createSceneGraph()
    {
        BranchGroup scene = new BranchGroup();
        // ColorCube scaled by 0.3 spans -0.3 to 0.3 on each axis.
        scene.addChild( new ColorCube( 0.3 ) );
        return scene;
    }

    public static void main( String[] args )
    {
        CubeExample applet = new CubeExample();
        // init runs before the applet goes into the frame, and start only once the frame is
        // visible.
        applet.init();

        JFrame frame = new JFrame( "Stereo cube" );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.add( applet );
        frame.setSize( 640, 560 );
        frame.setVisible( true );
        applet.start();
    }
}
