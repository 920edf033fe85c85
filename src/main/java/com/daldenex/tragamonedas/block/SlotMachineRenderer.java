package com.daldenex.tragamonedas.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Renderiza la máquina tragamonedas con GeckoLib y dibuja los 3 carretes encima
 * como items.
 */
public class SlotMachineRenderer extends GeoBlockRenderer<SlotMachineBlockEntity> {

    /** Distancia desde el centro del bloque hasta el plano de la pantalla. */
    private static final double SCREEN_DEPTH = 0.355;

    /** Separación horizontal entre carretes (unidades de bloque) */
    private static final double REEL_SPACING = 0.31;

    /** Posición Y central de los items (en el centro de la pantalla) */
    private static final double SCREEN_Y = 1.33;

    /** Espaciado vertical entre filas */
    private static final double VERT_SPACING = 0.22;

    /** Escala uniforme de los items de carrete. */
    private static final float ITEM_SCALE = 0.2f;

    /**
     * Binds the model, texture and animation to fixed resources under the "minebet" namespace; all
     * slot machines share them.
     */
    public SlotMachineRenderer(BlockEntityRendererProvider.Context ctx) {
        super(new GeoModel<SlotMachineBlockEntity>() {
            @Override
            public ResourceLocation getModelResource(SlotMachineBlockEntity a) {
                return new ResourceLocation("minebet", "geo/slotmachine.geo.json");
            }
            @Override
            public ResourceLocation getTextureResource(SlotMachineBlockEntity a) {
                return new ResourceLocation("minebet", "textures/block/slot_machine.png");
            }
            @Override
            public ResourceLocation getAnimationResource(SlotMachineBlockEntity a) {
                return new ResourceLocation("minebet", "animations/slot_machine.animation.json");
            }
        });
    }

    @Override
    public void defaultRender(PoseStack poseStack, SlotMachineBlockEntity animatable,
                              MultiBufferSource bufferSource, RenderType renderType,
                              VertexConsumer buffer, float yaw, float partialTick,
                              int packedLight) {
        // Gira el modelo -90° sobre el eje Y alrededor del centro del bloque
        poseStack.m_85836_();
        // Translating to the block centre before rotating and back after makes the model turn in
        // place instead of around the block corner.
        poseStack.m_85837_(0.5, 0.5, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90f));
        poseStack.m_85837_(-0.5, -0.5, -0.5);

        // Deja que GeckoLib dibuje el modelo y su animación
        super.defaultRender(poseStack, animatable, bufferSource, renderType,
                buffer, yaw, partialTick, packedLight);

        // Dibuja los carretes encima, en la pantalla del modelo
        renderReels(animatable, partialTick, poseStack, bufferSource, packedLight, OverlayTexture.f_118083_);

        // Pops the pose pushed at the start; the reels are drawn before this, so they inherit the
        // same -90° turn as the model.
        poseStack.m_85849_();
    }

    private void renderReels(SlotMachineBlockEntity machine, float partialTick,
                              PoseStack poseStack, MultiBufferSource bufferSource,
                              int packedLight, int packedOverlay) {
        // The block state must have a horizontal facing property; any other direction falls to the
        // default angle.
        Direction facing = machine.m_58900_().m_61143_(BlockStateProperties.f_61374_);

        float yRot = switch (facing) {
            case NORTH -> 180f;
            case EAST  -> 270f;
            case SOUTH -> 0f;
            case WEST  -> 90f;
            default    -> 0f;
        };

        // Acumulado fraccional de giro para animar el scroll
        float scrollOffset = machine.isSpinning()
                ? (machine.getSpinTicks() + partialTick) * (6f / 8f)
                : 0f;
        // Only the fractional part moves items between rows; e.g. 7.875 gives 0.875, and the whole
        // part 7 shifts the item index.
        float frac = scrollOffset - (float) Math.floor(scrollOffset);

        List<Integer> activeIndices = machine.getActivePrizeIndices();
        // With no active prizes, indices wrap over the fallback list instead.
        int wrapSize = activeIndices.isEmpty() ? SlotMachineBlockEntity.FALLBACK_PRIZES.size() : activeIndices.size();

        // En los ejes este/oeste la pantalla queda del lado opuesto y los items se giran al revés
        double depth = SCREEN_DEPTH;
        float itemRotation = 90f;
        if (facing == Direction.EAST || facing == Direction.WEST) {
            depth = -SCREEN_DEPTH;
            itemRotation = -90f;
        }

        for (int reel = 0; reel < 3; reel++) {
            // Maps reels 0, 1, 2 to offsets -0.31, 0 and 0.31, centred on the screen.
            double zOffset = (reel - 1) * REEL_SPACING;

            // Four rows cover the screen while scrolling; the clip below leaves at most three
            // visible.
            for (int row = -1; row <= 2; row++) {
                // Y centrado en SCREEN_Y con cada fila desplazada, más el
                // offset fraccional de scroll para que se muevan suavemente.
                double y = SCREEN_Y + (row - frac) * VERT_SPACING;
                // With frac 0, rows -1..1 give 1.11, 1.33 and 1.55 and row 2 (1.77) is cut; with
                // frac 0.5, rows -1 and 2 fall outside.
                if (y < 1.10 || y > 1.56) continue; // recorte de pantalla

                int baseIdx = machine.getReelDisplay()[reel];
                // Adding wrapSize before the second modulo keeps negative sums in range, e.g. -1
                // with size 5 gives 4. Scaling row by reel + 1 makes each reel step differently.
                int displayIdx = ((baseIdx + row * (reel + 1) + (int) Math.floor(scrollOffset)) % wrapSize
                        + wrapSize) % wrapSize;
                ItemStack displayStack = machine.getDisplayStack(displayIdx);

                if (displayStack.m_41619_()) continue;

                // Each item gets its own push and pop so transforms don't build up across rows and
                // reels.
                poseStack.m_85836_();
                // 1. Centro del bloque + rotación de facing
                poseStack.m_85837_(0.5, y, 0.5);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(yRot));
                // 2. Offset hasta la pantalla y posición del carrete
                poseStack.m_85837_(depth, 0, zOffset);
                // Gira el item para que su cara mire al frente de la pantalla
                poseStack.m_252781_(Axis.f_252436_.m_252977_(itemRotation));
                // Scaling last keeps the translations above in block units.
                poseStack.m_85841_(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);

                Minecraft.m_91087_().m_91291_()
                        .m_269128_(displayStack, ItemDisplayContext.FIXED,
                                packedLight, packedOverlay, poseStack, bufferSource,
                                machine.m_58904_(), (int) machine.m_58899_().m_121878_() + reel * 10 + row);
                poseStack.m_85849_();
            }
        }
    }
}
