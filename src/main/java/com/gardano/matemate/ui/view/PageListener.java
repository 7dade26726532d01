/*
 * Callback that TutorialView invokes when paging runs past its last page.
 */
package com.gardano.matemate.ui.view;

public interface PageListener
{
	public void onTutorialFinished();
}
