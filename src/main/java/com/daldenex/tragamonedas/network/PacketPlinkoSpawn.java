/*
 * Carries the server's Plinko outcome to the client: the terminal position, one record per dropped
 * ball and the player's new credit balance. Each ball's left/right path, target slot, multiplier,
 * bet and payout travel together, so the client receives the full result rather than computing it.
 * Decoding and encoding walk the same byte layout, and the handler passes the whole packet to
 * ClientPacketHandler on the client side only.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.minigames.plinko.PlinkoBallData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketPlinkoSpawn(BlockPos pos, List<PlinkoBallData> balls, double updatedCredits) {

    // ==========================================
    // 1. LECTURA DE BYTES (Constructor de Decodificación)
    // ==========================================
    public PacketPlinkoSpawn(FriendlyByteBuf buf) { 
        // Java evaluates constructor arguments left to right, so the position, the ball list and
        // the credits are read in the order encode wrote them.
        this(buf.m_130135_(), 
             readBalls(buf), 
             buf.readDouble()); 
    }
    
    // Helper estático para evitar el error de inicialización antes de super()
    private static List<PlinkoBallData> readBalls(FriendlyByteBuf buf) {
        int cnt = buf.readInt();
        List<PlinkoBallData> list = new ArrayList<>(cnt);
        for (int i = 0; i < cnt; i++) {
            // Per-ball layout: a long id, an int path length, one boolean per step, an int slot,
            // then three doubles. For example, a ball with an 8-step path takes 8+4+8+4+24 = 48
            // bytes.
            long ballId = buf.readLong();
            
            int pathLen = buf.readInt();
            List<Boolean> path = new ArrayList<>(pathLen);
            for (int j = 0; j < pathLen; j++) path.add(buf.readBoolean());
            
            int targetSlot = buf.readInt();
            double multiplier = buf.readDouble();
            double bet = buf.readDouble();
            double payout = buf.readDouble();
            
            list.add(new PlinkoBallData(ballId, path, targetSlot, multiplier, bet, payout));
        }
        return list;
    }
    
    // ==========================================
    // 2. ESCRITURA DE BYTES
    // ==========================================
    public void encode(FriendlyByteBuf buf) { 
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_); 
        // The count prefix tells readBalls how many ball records follow; an empty list writes 0
        // and no records.
        buf.writeInt(this.balls().size());
        
        for(PlinkoBallData b : this.balls()) {
            buf.writeLong(b.ballId());
            buf.writeInt(b.path().size());
            for(Boolean step : b.path()) buf.writeBoolean(step);
            buf.writeInt(b.targetSlot());
            buf.writeDouble(b.multiplier());
            buf.writeDouble(b.bet());
            buf.writeDouble(b.payout());
        }
        buf.writeDouble(this.updatedCredits()); 
    }
    
    // ==========================================
    // 3. MANEJO DEL PAQUETE (Ejecución en el cliente)
    // ==========================================
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) { 
        NetworkEvent.Context ctx = contextSupplier.get(); 
        // The nested supplier runs only on the client distribution, so the client-side handler is
        // never reached on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> 
            ClientPacketHandler.handlePacketPlinkoSpawn(this)
        )); 
        ctx.setPacketHandled(true); 
    }
}
