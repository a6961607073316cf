package game;

// callback that a Transition calls when its work is due
public interface Controller
{
    void onMenuSelect(int n, int n2);
}
