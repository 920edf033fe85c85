/*
 * Runs one spin of the 5x3 slot machine on the server and returns the result to the spinning
 * player. All state goes through the sender's open CasinoTerminalMenu: the free-spin count, the
 * stored free-spin bet and the pending win. A paid spin debits credits up front; a free spin costs
 * nothing and doubles the global multiplier. The win after the house edge is stored as pending and
 * sent back in PacketSyncSlots5x3State.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.game.slots.ClassicSlotsServer;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

public record PacketStartSlots5x3(BlockPos pos, double betAmount, boolean isTurbo, boolean isFreeSpin) {
    
    public PacketStartSlots5x3(FriendlyByteBuf buf) { 
        this(buf.m_130135_(), buf.readDouble(), buf.readBoolean(), buf.readBoolean()); 
    }
    
    public void encode(FriendlyByteBuf buf) { 
        buf.m_130064_(this.pos != null ? this.pos : BlockPos.f_121853_); 
        buf.writeDouble(this.betAmount); 
        buf.writeBoolean(this.isTurbo); 
        buf.writeBoolean(this.isFreeSpin); 
    }
    
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // 1. Extraemos el menú abierto
                if (player.f_36096_ instanceof CasinoTerminalMenu menu) {
                    
                    // 2. Lógica de saldo y Free Spins
                    double currentCredits = PlayerCredits.get(player); 
                    // Whether this spin is free depends on the menu's remaining count: it is free
                    // exactly when at least one free spin is left.
                    boolean isFreeSpin = menu.getSlotsFreeSpinsRemaining() > 0;
                    double actualBet = this.betAmount;

                    if (isFreeSpin) {
                        // Si estamos en Tiradas Gratis, consumimos una tirada
                        menu.consumeSlotsFreeSpin();
                        
                        // Usamos la apuesta guardada para las tiradas gratis;
                        // si vino en 0, usamos la apuesta normal.
                        actualBet = menu.getSlotsFreeSpinBet();
                        // A stored free-spin bet of 0 or less falls back to the bet the client
                        // sent.
                        if (actualBet <= 0) actualBet = this.betAmount; 
                        
                    } else {
                        // Si es tirada normal, requerimos saldo y restamos la apuesta
                        if (currentCredits < actualBet || actualBet <= 0) {
                            // With too few credits or a bet of 0 or less, a sound plays at the
                            // player's position and the spin stops before anything is charged; the
                            // return leaves only the queued task.
                            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);
                            return;
                        }
                        
                        // Example: with 50 credits and a bet of 10, the balance becomes 40, and
                        // the same figure goes to the client in SyncCreditsPacket.
                        PlayerCredits.set(player, currentCredits - actualBet);
                        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - actualBet));
                    }

                    // 3. Generador aleatorio y multiplicador global (x2 en tiradas gratis)
                    Random random = new Random();
                    double globalMult = isFreeSpin ? 2.0 : 1.0;

                    // 4. CÁLCULO DEL RESULTADO
                    ClassicSlotsServer.SpinResult result = ClassicSlotsServer.calculateSpin(random, isFreeSpin, globalMult);
                    
                    // 5. Sumar las tiradas gratis ganadas
                    if (result.freeSpinsWon() > 0) {
                        menu.addSlotsFreeSpins(result.freeSpinsWon(), actualBet);
                    }
                    // Read after adding, so the count sent to the client includes any spins just
                    // won.
                    int totalRemainingFreeSpins = menu.getSlotsFreeSpinsRemaining();

                    // 6. Preparar Pago y Casa
                    double grossWin = result.totalWinMultiplier() * actualBet;
                    // Example: a multiplier of 3 on a bet of 10 gives a gross win of 30. The house
                    // edge comes from the terminal block entity at the menu's position when one
                    // exists there, and otherwise from the level's GlobalCasinoData.
                    CasinoTerminalBlockEntity be = menu.getBlockPos() != null && player.m_9236_().m_7702_(menu.getBlockPos()) instanceof CasinoTerminalBlockEntity t ? t : null;
                    // winAmount, not grossWin, is both stored as pending in the menu and sent to
                    // the client; this handler adds no credits for it.
                    double winAmount = be != null ? be.applyHouseEdge(GameType.SLOTS_5X3, grossWin)
                                                  : GlobalCasinoData.get(player.m_9236_()).applyHouseEdge(GameType.SLOTS_5X3, grossWin);

                    // Se guarda la ganancia pendiente en el menú
                    menu.setPendingSlotsWin(winAmount); 

                    // 7. Empaquetar y enviar al Cliente
                    PacketSyncSlots5x3State syncPkt = new PacketSyncSlots5x3State(
                        result.grid25(), 
                        result.winLines(), 
                        winAmount, 
                        result.totalWinMultiplier(), 
                        totalRemainingFreeSpins, 
                        result.globalMultiplier(), 
                        result.isBigWin(), 
                        result.isTease(), 
                        this.isTurbo, 
                        isFreeSpin
                    );
                    
                    // Enviamos el resultado del giro al jugador
                    ModNetwork.sendToPlayer(player, syncPkt);
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
