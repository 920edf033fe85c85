/*
 * Points GeckoLib to the key item's geometry and texture under the minebet namespace. It supplies
 * no animation file and returns null instead.
 */
package com.daldenex.tragamonedas.item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LlaveMaestraItemModel extends GeoModel<LlaveMaestraItem> {
    @Override
    public ResourceLocation getModelResource(LlaveMaestraItem animatable) {
        return new ResourceLocation("minebet", "geo/keyitem.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LlaveMaestraItem animatable) {
        return new ResourceLocation("minebet", "textures/item/key.png");
    }

    @Override
    public ResourceLocation getAnimationResource(LlaveMaestraItem animatable) {
        return null;
    }
}
