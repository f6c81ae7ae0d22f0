/*
 * Hands out the commands that this part of the application contributes, as an array.
 */
package melvotra.gui;

/**
 * A part of the application that contributes commands.
 */
public interface Editor {
	Command[] getCommands();
}
