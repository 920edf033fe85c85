/*
 * GeckoLib model for the casino terminal block item that resolves geometry, texture and animation
 * from the minebet namespace; the three paths are the same ones the block renderer uses, so the
 * held item and the placed block share one look and one animation file.
 */
package com.daldenex.tragamonedas.block;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CasinoTerminalItemModel extends GeoModel<CasinoTerminalBlockItem> {
    @Override
    public ResourceLocation getModelResource(CasinoTerminalBlockItem animatable) {
        // Usa el mismo modelo que el bloque
        return new ResourceLocation("minebet", "geo/casinoterminalblock.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CasinoTerminalBlockItem animatable) {
        return new ResourceLocation("minebet", "textures/block/casinoterminalblock.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CasinoTerminalBlockItem animatable) {
        return new ResourceLocation("minebet", "animations/casino_terminal.animation.json");
    }
}
