/*
 * Checks that a JFrame, which starts with its own graphics configuration, takes over the
 * configuration of a WrappedCanvas3D once a panel holding that canvas is added to it.
 */
package utils.stereo;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

public class WrappedCanvas3DTest
{
    @Test
    public void windowTakesTheCanvasConfigurationWhenThePanelIsPutIn()
    {
        GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
        template.setSceneAntialiasing( GraphicsConfigTemplate3D.REQUIRED );
        // The canvas is built from the default screen's best configuration for a template that
        // requires scene antialiasing.
        GraphicsConfiguration configuration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration( template );
        WrappedCanvas3D canvas = new WrappedCanvas3D( configuration );
        GraphicsConfiguration canvasConfiguration = canvas.getGraphicsConfiguration();
        JPanel panel = new JPanel();
        panel.add( canvas );
        JFrame frame = new JFrame();
        // The frame differs before the add, so the later assertSame shows a change caused by
        // adding the panel.
        assertNotSame( canvasConfiguration, frame.getGraphicsConfiguration() );

        frame.add( panel );
        assertSame( canvasConfiguration, frame.getGraphicsConfiguration() );
        frame.dispose();
    }
}
