/*
 * Base class that gives its subclasses typed access to shared preferences through
 * PreferenceHelper. Each method passes the context and key straight through. The "Or" variants
 * also pass a default for PreferenceHelper to fall back on.
 */
package com.belnonia.android.acm.data;

import app.lib.shared.core.common.utils.PreferenceHelper;

import android.content.Context;

public abstract class PreferenceBase
{
  protected void putValue(Context context, String key, Object value)
  {
    PreferenceHelper.getInstance().putValue(context, key, value);
  }

  protected String getStringOr(Context context, String key, String def)
  {
    return PreferenceHelper.getInstance().getString(context, key, def);
  }

  /**
   * Unlike getStringOr, this passes no default, so the result for a missing key is left to
   * PreferenceHelper.
   */
  protected String getString(Context context, String key)
  {
    return PreferenceHelper.getInstance().getString(context, key);
  }

  protected boolean getBooleanOr(Context context, String key, boolean def)
  {
    return PreferenceHelper.getInstance().getBoolean(context, key, def);
  }

  protected boolean containsKey(Context context, String key)
  {
    return PreferenceHelper.getInstance().contains(context, key);
  }

  protected long getLongOr(Context context, String key, long def)
  {
    return PreferenceHelper.getInstance().getLong(context, key, def);
  }

  protected int getIntOr(Context context, String key, int def)
  {
    return PreferenceHelper.getInstance().getInt(context, key, def);
  }
}
