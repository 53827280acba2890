// Stand-in for Mojang Brigadier (not served by any registry we reach): marker for kinds of command exceptions.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
