package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The root table of module hfx, in the form ARouter's processor writes: it names the group hfx. */
public class ARouter$$Root$$hfx implements IRouteRoot {

  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("hfx", ARouter$$Group$$hfx.class);
  }
}
