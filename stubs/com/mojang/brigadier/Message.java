// Stand-in for Mojang Brigadier (not served by any registry we reach): a message (error text, tooltip).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
