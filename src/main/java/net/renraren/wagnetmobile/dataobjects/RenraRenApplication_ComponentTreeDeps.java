/*
 * Holds no members; it is an empty, final marker type.
 */
package net.renraren.wagnetmobile.dataobjects;

public final class RenraRenApplication_ComponentTreeDeps {
}
