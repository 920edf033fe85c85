/*
 * Supplies the geometry, texture and animation files under the "minebet" namespace for the slot
 * machine item, returning the same three paths for every item instance.
 */
package com.daldenex.tragamonedas.block;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SlotMachineItemModel
        extends GeoModel<SlotMachineBlockItem> {

    @Override
    public ResourceLocation getModelResource(SlotMachineBlockItem animatable) {
        return new ResourceLocation("minebet", "geo/slot_machine.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SlotMachineBlockItem animatable) {
        return new ResourceLocation("minebet", "textures/block/slot_machine.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SlotMachineBlockItem animatable) {
        return new ResourceLocation("minebet", "animations/slot_machine.animation.json");
    }
}
