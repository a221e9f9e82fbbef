/*
 * Lets context fragments register with, and detach from, the screen hosting them.
 */
package com.belveria.ui.screens;

import com.belveria.ui.screens.fragments.ContextFragment;

public interface ContextFragmentHost {
	void addDataFragment(ContextFragment fragment);
	void removeDataFragment(ContextFragment fragment);
}
