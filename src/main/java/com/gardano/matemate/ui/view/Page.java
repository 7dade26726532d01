/*
 * Groups the ordered frames that TutorialView shows within one tutorial page.
 */
package com.gardano.matemate.ui.view;

import java.util.ArrayList;
import java.util.List;

final class Page
{
	TutorialView view;
	List frames;
	
	Page(TutorialView view)
	{
		super();
		this.view = view;
		this.frames = new ArrayList();
	}
}
