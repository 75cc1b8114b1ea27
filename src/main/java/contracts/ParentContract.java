/*
 * Nests ChildContract, which, like ParentContract, extends ContractRoot and adds no members.
 */
package contracts;

public interface ParentContract extends ContractRoot {
   public interface ChildContract extends ContractRoot {
   }

}
