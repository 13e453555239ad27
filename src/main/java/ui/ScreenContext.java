package ui;

/** Экран, который выбирает даты через DatePickListener */
public interface ScreenContext {
}
