package WeltaTia;

import static java.awt.event.KeyEvent.*;

import java.awt.AWTException;
import java.awt.Robot;

/**
 * Types text by sending key events through java.awt.Robot, so the characters produced depend on
 * the active keyboard layout.
 */
public class Keyboard 
{
    
    
    private Robot robot;

    /**
     * Robot throws AWTException where no input events can be generated, for example in a headless
     * environment.
     */
    public Keyboard() throws AWTException {
        robot = new Robot();
    }

    public Keyboard(Robot robot) 
    {
        this.robot = robot;
    }

    /**
     * Characters are sent one by one. If one has no mapping, the exception stops the loop after
     * the earlier characters have already been typed.
     */
    public void type(CharSequence characters) 
    {
        int length = characters.length();
        for (int i = 0; i < length; i++) 
        {
            char character = characters.charAt(i);
            type(character);
        }
    }
    
    /**
     * Capitals and several symbols are typed with Shift held. Robot.keyPress throws
     * IllegalArgumentException for key codes the current keyboard cannot produce, such as some of
     * the single-symbol VK_ constants.
     */
    public void type(char character) 
    {
        switch (character) 
        {
            case 'a': doType(VK_A); break;
            case 'b': doType(VK_B); break;
            case 'c': doType(VK_C); break;
            case 'd': doType(VK_D); break;
            case 'e': doType(VK_E); break;
            case 'f': doType(VK_F); break;
            case 'g': doType(VK_G); break;
            case 'h': doType(VK_H); break;
            case 'i': doType(VK_I); break;
            case 'j': doType(VK_J); break;
            case 'k': doType(VK_K); break;
            case 'l': doType(VK_L); break;
            case 'm': doType(VK_M); break;
            case 'n': doType(VK_N); break;
            case 'o': doType(VK_O); break;
            case 'p': doType(VK_P); break;
            case 'q': doType(VK_Q); break;
            case 'r': doType(VK_R); break;
            case 's': doType(VK_S); break;
            case 't': doType(VK_T); break;
            case 'u': doType(VK_U); break;
            case 'v': doType(VK_V); break;
            case 'w': doType(VK_W); break;
            case 'x': doType(VK_X); break;
            case 'y': doType(VK_Y); break;
            case 'z': doType(VK_Z); break;
            case 'A': doType(VK_SHIFT, VK_A); break;
            case 'B': doType(VK_SHIFT, VK_B); break;
            case 'C': doType(VK_SHIFT, VK_C); break;
            case 'D': doType(VK_SHIFT, VK_D); break;
            case 'E': doType(VK_SHIFT, VK_E); break;
            case 'F': doType(VK_SHIFT, VK_F); break;
            case 'G': doType(VK_SHIFT, VK_G); break;
            case 'H': doType(VK_SHIFT, VK_H); break;
            case 'I': doType(VK_SHIFT, VK_I); break;
            case 'J': doType(VK_SHIFT, VK_J); break;
            case 'K': doType(VK_SHIFT, VK_K); break;
            case 'L': doType(VK_SHIFT, VK_L); break;
            case 'M': doType(VK_SHIFT, VK_M); break;
            case 'N': doType(VK_SHIFT, VK_N); break;
            case 'O': doType(VK_SHIFT, VK_O); break;
            case 'P': doType(VK_SHIFT, VK_P); break;
            case 'Q': doType(VK_SHIFT, VK_Q); break;
            case 'R': doType(VK_SHIFT, VK_R); break;
            case 'S': doType(VK_SHIFT, VK_S); break;
            case 'T': doType(VK_SHIFT, VK_T); break;
            case 'U': doType(VK_SHIFT, VK_U); break;
            case 'V': doType(VK_SHIFT, VK_V); break;
            case 'W': doType(VK_SHIFT, VK_W); break;
            case 'X': doType(VK_SHIFT, VK_X); break;
            case 'Y': doType(VK_SHIFT, VK_Y); break;
            case 'Z': doType(VK_SHIFT, VK_Z); break;
            case '`': doType(VK_BACK_QUOTE); break;
            case '0': doType(VK_0); break;
            case '1': doType(VK_1); break;
            case '2': doType(VK_2); break;
            case '3': doType(VK_3); break;
            case '4': doType(VK_4); break;
            case '5': doType(VK_5); break;
            case '6': doType(VK_6); break;
            case '7': doType(VK_7); break;
            case '8': doType(VK_8); break;
            case '9': doType(VK_9); break;
            case '-': doType(VK_MINUS); break;
            case '=': doType(VK_SHIFT, VK_0); break;
            case '~': doType(VK_SHIFT, VK_BACK_QUOTE); break;
            case '!': doType(VK_EXCLAMATION_MARK); break;
            case '@': doType(VK_AT); break;
            case '#': doType(VK_NUMBER_SIGN); break;
            case '$': doType(VK_DOLLAR); break;
            case '%': doType(VK_SHIFT, VK_5); break;
            case '&': doType(VK_SHIFT, VK_6); break;
            case '*': doType(VK_ASTERISK); break;
            case '(': doType(VK_LEFT_PARENTHESIS); break;
            case ')': doType(VK_RIGHT_PARENTHESIS); break;
            case '_': doType(VK_UNDERSCORE); break;
            case '+': doType(VK_PLUS); break;
            case '\t': doType(VK_TAB); break;
            case '\n': doType(VK_ENTER); break;
            case '[': doType(VK_OPEN_BRACKET); break;
            case ']': doType(VK_CLOSE_BRACKET); break;
            case '\\': doType(VK_BACK_SLASH); break;
            case '{': doType(VK_SHIFT, VK_OPEN_BRACKET); break;
            case '}': doType(VK_SHIFT, VK_CLOSE_BRACKET); break;
            case '|': doType(VK_SHIFT, VK_BACK_SLASH); break;
            case ';': doType(VK_SEMICOLON); break;
            case ':': doType(VK_SHIFT, VK_SEMICOLON); break;
            case '\'': doType(VK_QUOTE); break;
            case '"': doType(VK_QUOTEDBL); break;
            case ',': doType(VK_COMMA); break;
            case '<': doType(VK_SHIFT, VK_COMMA); break;
            case '.': doType(VK_PERIOD); break;
            case '>': doType(VK_SHIFT, VK_PERIOD); break;
            // These characters are entered through doType_Unicode with fixed code sequences rather
            // than a single key.
            case '/': doType_Unicode(VK_NUMPAD4, VK_NUMPAD7); break;
            case '?': doType(VK_SHIFT, VK_SLASH); break;
            case ' ': doType(VK_SPACE); break;
            case 'Ü': doType_Unicode(VK_NUMPAD0, VK_NUMPAD2, VK_NUMPAD2, VK_NUMPAD0); break;
            case 'ü': doType_Unicode(VK_NUMPAD0, VK_NUMPAD2, VK_NUMPAD5, VK_NUMPAD2); break;
            case 'İ': doType_Unicode(VK_NUMPAD0, VK_NUMPAD2, VK_NUMPAD2, VK_NUMPAD1); break;
            case 'ı': doType_Unicode(VK_NUMPAD1, VK_NUMPAD4, VK_NUMPAD1); break;
            case '^': doType_Unicode(VK_NUMPAD9, VK_NUMPAD4); break;
            case 'Ö': doType_Unicode(VK_NUMPAD0, VK_NUMPAD2, VK_NUMPAD1, VK_NUMPAD4); break;
            case 'ö': doType_Unicode(VK_NUMPAD1, VK_NUMPAD4, VK_NUMPAD8); break;
            case 'Ş': doType_Unicode(VK_NUMPAD0, VK_NUMPAD2, VK_NUMPAD2, VK_NUMPAD2); break;
            case 'ş': doType_Unicode(VK_NUMPAD1, VK_NUMPAD5, VK_NUMPAD9); break;
            case 'Ç': doType_Unicode(VK_NUMPAD0, VK_NUMPAD1, VK_NUMPAD9, VK_NUMPAD9); break;
            case 'ç': doType_Unicode(VK_NUMPAD0, VK_NUMPAD2, VK_NUMPAD3, VK_NUMPAD1); break;
            case 'Ğ': doType_Unicode(VK_NUMPAD0, VK_NUMPAD2, VK_NUMPAD0, VK_NUMPAD8); break;
            case 'ğ': doType_Unicode(VK_NUMPAD1, VK_NUMPAD6, VK_NUMPAD7); break;
            // Any character missing from this table, for example other accented letters, is
            // rejected.
            default:
                throw new IllegalArgumentException("Cannot type character " + character);
        }
    }

    /**
     * Alt is held down across every code and released only after the last one, so the codes arrive
     * as one sequence.
     */
    private void doType_Unicode(int... keyCodes) 
    {
        robot.keyPress(VK_ALT);
        for (int i = 0; i < keyCodes.length; i++) 
        {
            robot.keyPress(keyCodes[i]);            
            robot.keyRelease(keyCodes[i]);
        }
        robot.keyRelease(VK_ALT);
    }
    
    private void doType(int... keyCodes) 
    {
        doType(keyCodes, 0, keyCodes.length);
    }

    /**
     * Presses keys in order and releases them in reverse, so modifiers stay held around the final
     * key. For SHIFT, A the events are press SHIFT, press A, release A, release SHIFT.
     */
    private void doType(int[] keyCodes, int offset, int length) 
    {
        if (length == 0) 
        {
            return;
        }
        
        robot.keyPress(keyCodes[offset]);
        doType(keyCodes, offset + 1, length - 1);
        robot.keyRelease(keyCodes[offset]);
    }
}
