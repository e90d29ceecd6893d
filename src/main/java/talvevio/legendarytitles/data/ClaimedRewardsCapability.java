/*
 * Attaches a per-player record of claimed achievement rewards to each Player entity through a
 * Forge capability. The event handler gives each new Player a ClaimedRewardsProvider. The provider
 * owns one ClaimedRewardsImpl and passes its NBT calls straight through to it. The record maps
 * each mod id to a set of achievement ids.
 */
package talvevio.legendarytitles.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "legendarytitles")
public class ClaimedRewardsCapability {

    /**
     * Claimed ids are grouped by mod id, so the same achievement id under two mods counts as two
     * separate claims.
     */
    public interface IClaimedRewards {
        Set<String> getClaimed(String modId);
        void claim(String modId, String achievementId);
        boolean isClaimed(String modId, String achievementId);
        Map<String, Set<String>> getAllClaimed();
        void setAllClaimed(Map<String, Set<String>> data);
    }

    public static final Capability<IClaimedRewards> CLAIMED_REWARDS = 
        CapabilityManager.get(new CapabilityToken<IClaimedRewards>() {});

    public static void register() {

    }

    @SubscribeEvent
    public static void attachCapability(AttachCapabilitiesEvent<Entity> event) {
        // Only Player entities receive the provider; any other entity is left without this
        // capability.
        if (event.getObject() instanceof Player) {
            event.addCapability(
                new ResourceLocation("legendarytitles", "claimed_rewards"),
                new ClaimedRewardsProvider()
            );
        }
    }

    public static class ClaimedRewardsProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        private final ClaimedRewardsImpl impl = new ClaimedRewardsImpl();
        /**
         * Wraps the single impl so every lookup of the capability on this player returns the same
         * store.
         */
        private final LazyOptional<IClaimedRewards> optional = LazyOptional.of(() -> impl);

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // Returns the wrapped store when cap is CLAIMED_REWARDS and an empty optional for any
            // other capability; side is ignored.
            return CLAIMED_REWARDS.orEmpty(cap, optional);
        }

        @Override
        public CompoundTag serializeNBT() {
            return impl.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            impl.deserializeNBT(nbt);
        }
    }

    public static class ClaimedRewardsImpl implements IClaimedRewards {
        private final Map<String, Set<String>> claimed = new HashMap<>();

        @Override
        public Set<String> getClaimed(String modId) {
            // Lookup also creates: an unknown modId gets an empty set stored in the map, and the
            // returned set is the live one, so adding to it changes the record.
            return claimed.computeIfAbsent(modId, k -> new HashSet<>());
        }

        @Override
        public void claim(String modId, String achievementId) {
            getClaimed(modId).add(achievementId);
        }

        @Override
        public boolean isClaimed(String modId, String achievementId) {
            return getClaimed(modId).contains(achievementId);
        }

        @Override
        public Map<String, Set<String>> getAllClaimed() {
            // Copies only the outer map; the inner sets are still the live ones held here.
            return new HashMap<>(claimed);
        }

        @Override
        public void setAllClaimed(Map<String, Set<String>> data) {
            // Replaces everything, but the given sets are stored as they are, so later changes to
            // them show up here.
            claimed.clear();
            claimed.putAll(data);
        }

        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            CompoundTag claimedTag = new CompoundTag();
            // Each mod's ids become one list passed with its mod id to m_128365_ on claimedTag,
            // and the whole compound then goes to tag under "claimed", the key deserializeNBT
            // checks.
            claimed.forEach((modId, set) -> {
                ListTag list = new ListTag();
                set.forEach(s -> list.add(StringTag.m_129297_(s)));
                claimedTag.m_128365_(modId, list);
            });
            tag.m_128365_("claimed", claimedTag);
            return tag;
        }

        public void deserializeNBT(CompoundTag tag) {
            // Clears first so claims from before a reload never linger; if m_128441_("claimed") is
            // false the record stays empty.
            claimed.clear();
            if (tag.m_128441_("claimed")) {
                CompoundTag claimedTag = tag.m_128469_("claimed");
                claimedTag.m_128431_().forEach(modId -> {
                    ListTag list = claimedTag.m_128437_(modId, 8);
                    Set<String> set = new HashSet<>();
                    list.forEach(t -> set.add(t.m_7916_()));
                    claimed.put(modId, set);
                });
            }
        }
    }
}
