/*
 * GeckoLib item renderer that draws LlaveMaestraItem with the resources from
 * LlaveMaestraItemModel.
 */
package com.daldenex.tragamonedas.item;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class LlaveMaestraItemRenderer extends GeoItemRenderer<LlaveMaestraItem> {
    public LlaveMaestraItemRenderer() {
        super(new LlaveMaestraItemModel());
    }
}
