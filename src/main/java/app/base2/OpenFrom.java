package app.base2;

public final class OpenFrom {
}
