/*
 * Exposes a companion's anchor name, Z depth, rotation and its list of click actions.
 */
package net.jalvoto.howtoguide.api;

import java.util.List;

import net.jalvoto.howtoguide.config.ClickAction;

public interface ICompanionDef {
	String getAnchor();
	int getZ();
	float getRotation();
	List<ClickAction> getClickActions();
}
