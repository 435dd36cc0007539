package net.renraren.wagnetmobile.dataobjects;

public interface RenraRenApplication_GeneratedInjector {
    /**
     * Single method that receives the RenraRenApplication instance to inject into.
     */
    void injectRenraRenApplication(RenraRenApplication renraRenApplication);
}
