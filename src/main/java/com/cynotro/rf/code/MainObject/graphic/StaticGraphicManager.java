/*
 * Holds process-wide graphics singletons: a SpriteManager, a VMRuntimeHack and a
 * BitmapRuntimeFactory, all created when the class loads. It also keeps a table of named sprite
 * keys mapped to drawable resource ids. The static initializer registers every Sprites entry with
 * the sprite manager once. The getters recreate an instance if its field has become null.
 */
package com.cynotro.rf.code.MainObject.graphic;

import android.util.Pair;

import com.cynotro.rf.code.Util.VMRuntimeHack;
import com.cynotro.rf.version.normal.R;

public class StaticGraphicManager {
	static SpriteManager spriteManager = new SpriteManager();
	static VMRuntimeHack runtime = new VMRuntimeHack();
	static BitmapRuntimeFactory bitmapFactory = new BitmapRuntimeFactory(true);

	public static BitmapRuntimeFactory getBitmapFactory() {
		// When the factory is null, runtime is replaced as well, even if it was still set, so the
		// two are rebuilt together.
		if (bitmapFactory==null){
			runtime = new VMRuntimeHack();
			bitmapFactory = new BitmapRuntimeFactory(true);
		}
		return bitmapFactory;
	}
	public static SpriteManager getSpriteManager() {
		// A manager recreated here starts empty, because the static block registered the sprites
		// only on the first instance.
		if (spriteManager==null)
			spriteManager = new SpriteManager();
		return spriteManager;
	}
	public static VMRuntimeHack getRuntime() {
		if (runtime==null)
			runtime = new VMRuntimeHack();
		return runtime;
	}
	/**
	 * Each pair holds a string key equal to its field name and a drawable id. Many keys share the
	 * same drawable, so it is the key, not the id, that tells entries apart.
	 */
	public static class Sprites{
		public static final Pair<String, Integer> ICON_PIVOT_ROTATE_RT = new Pair<String, Integer>("ICON_PIVOT_ROTATE_RT", R.drawable.ic_pivot_corner_rt);
		public static final Pair<String, Integer> ICON_MOVE_BOTTOM = new Pair<String, Integer>("ICON_MOVE_BOTTOM", R.drawable.ic_move_bottom);
		public static final Pair<String, Integer> ICON_PIVOT_LT = new Pair<String, Integer>("ICON_PIVOT_LT", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_RT = new Pair<String, Integer>("ICON_PIVOT_RT", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_RB = new Pair<String, Integer>("ICON_PIVOT_RB", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_LB = new Pair<String, Integer>("ICON_PIVOT_LB", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_LT_PRO = new Pair<String, Integer>("ICON_PIVOT_LT_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_RT_PRO = new Pair<String, Integer>("ICON_PIVOT_RT_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_RB_PRO = new Pair<String, Integer>("ICON_PIVOT_RB_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_LB_PRO = new Pair<String, Integer>("ICON_PIVOT_LB_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_LEFT_PRO = new Pair<String, Integer>("ICON_PIVOT_LEFT_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_RIGHT_PRO = new Pair<String, Integer>("ICON_PIVOT_RIGHT_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_TOP_PRO = new Pair<String, Integer>("ICON_PIVOT_TOP_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_PIVOT_BOTTOM_PRO = new Pair<String, Integer>("ICON_PIVOT_BOTTOM_PRO", R.drawable.ic_pivot_corner_simple);
		public static final Pair<String, Integer> ICON_RECYCLE = new Pair<String, Integer>("ICON_RECYCLE", R.drawable.workspace_btn_recycle);
	}
	
	static{
		// Static fields above are initialized first in textual order, so spriteManager is non-null
		// here.
		spriteManager.add(Sprites.ICON_PIVOT_ROTATE_RT);
		spriteManager.add(Sprites.ICON_MOVE_BOTTOM);
		spriteManager.add(Sprites.ICON_PIVOT_LT);
		spriteManager.add(Sprites.ICON_PIVOT_RT);
		spriteManager.add(Sprites.ICON_PIVOT_RB);
		spriteManager.add(Sprites.ICON_PIVOT_LB);
		spriteManager.add(Sprites.ICON_PIVOT_LT_PRO);
		spriteManager.add(Sprites.ICON_PIVOT_RT_PRO);
		spriteManager.add(Sprites.ICON_PIVOT_RB_PRO);
		spriteManager.add(Sprites.ICON_PIVOT_LB_PRO);
		spriteManager.add(Sprites.ICON_PIVOT_LEFT_PRO);
		spriteManager.add(Sprites.ICON_PIVOT_RIGHT_PRO);
		spriteManager.add(Sprites.ICON_PIVOT_TOP_PRO);
		spriteManager.add(Sprites.ICON_PIVOT_BOTTOM_PRO);
		spriteManager.add(Sprites.ICON_RECYCLE);
	}
}
