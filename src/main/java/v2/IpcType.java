package v2;

/** How a module is reached; IpcInvocationHandler builds the client by ordinal. */
public enum IpcType {
    SIMPLE, PARCEL, BINDER
}
