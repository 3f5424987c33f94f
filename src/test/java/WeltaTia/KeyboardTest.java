/*
 * Shows a Swing text field, waits for it to take focus, then has Keyboard type a line through a
 * Robot. The field must hold exactly that text, shifted characters included, and typing '€' must
 * throw IllegalArgumentException.
 */
package WeltaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Robot;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Under the display of run-tests.sh.
 */
class KeyboardTest
{
    @Test
    void types_into_the_focused_field() throws Exception
    {
        JTextField field = new JTextField(30);
        JFrame frame = new JFrame("Keyboard");
        SwingUtilities.invokeAndWait(() -> {
            frame.add(field);
            frame.pack();
            frame.setVisible(true);
            field.requestFocus();
        });
        Robot robot = new Robot();
        robot.waitForIdle();
        // Focus arrives asynchronously, so this waits up to 100 × 20 ms, about 2 s.
        for (int i = 0; i < 100 && !field.isFocusOwner(); i++)
        {
            Thread.sleep(20);
        }
        Keyboard keyboard = new Keyboard(robot);
        keyboard.type("Queue 42, desk B: 3 > 2.");
        robot.waitForIdle();
        // Lets the typed key events reach the field before its text is read.
        Thread.sleep(200);
        assertEquals("Queue 42, desk B: 3 > 2.", field.getText());
        assertThrows(IllegalArgumentException.class, () -> keyboard.type('€'));
        frame.dispose();
    }
}
