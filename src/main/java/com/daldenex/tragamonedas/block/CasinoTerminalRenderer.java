/*
 * GeckoLib renderer for casino terminal block entities, built around an anonymous GeoModel whose
 * three methods return fixed minebet resource paths whatever entity is passed in.
 */
package com.daldenex.tragamonedas.block;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class CasinoTerminalRenderer extends GeoBlockRenderer<CasinoTerminalBlockEntity> {
    public CasinoTerminalRenderer(BlockEntityRendererProvider.Context context) {
        // The model ignores its argument, so every terminal draws the same geometry, texture and
        // animations; editing a path here leaves the item model unchanged, since it returns its
        // own copies of these paths.
        super(new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(CasinoTerminalBlockEntity object) {
                return new ResourceLocation("minebet", "geo/casinoterminalblock.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(CasinoTerminalBlockEntity object) {
                return new ResourceLocation("minebet", "textures/block/casinoterminalblock.png");
            }

            @Override
            public ResourceLocation getAnimationResource(CasinoTerminalBlockEntity animatable) {
                return new ResourceLocation("minebet", "animations/casino_terminal.animation.json");
            }
        });
    }
}
