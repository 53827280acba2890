// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): the order in which obfuscated text is revealed.
package toni.immersivemessages.api;

public enum ObfuscateMode { NONE, LEFT, RIGHT, CENTER, RANDOM }
