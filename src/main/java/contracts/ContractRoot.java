package contracts;

/**
 * The root of the contract interfaces.
 */
public interface ContractRoot {
}
