/* Stand-in for Playjam GameStick's leaderboard data (com.playjam.gamestick.databaseinterfaceservice); a parameter type only. */
package com.playjam.gamestick.databaseinterfaceservice;

public class LeaderboardData {
}
