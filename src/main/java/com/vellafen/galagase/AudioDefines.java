/*
 * Sound constants: counts of music and effect tracks and a single table of resource paths for all
 * of them.
 */
package com.vellafen.galagase;

public interface AudioDefines
{
	/**
	 * NB_OF_SOUNDS is 8 + 16 = 24, the number of paths in Imusic.
	 */
	public static final int NB_OF_MUSIC = 8, NB_OF_SFX = 16,
			NB_OF_SOUNDS = NB_OF_MUSIC + NB_OF_SFX;
	/**
	 * Holds both .ogg and .wav paths; as an interface field it is implicitly public, static and
	 * final.
	 */
	static final String[] Imusic = new String[]
	{
		"res/rm_music_ingame_1.ogg",
		"res/rm_music_ingame_2.ogg",
		"res/rm_music_ingame_3.ogg",
		"res/rm_music_ingame_4.ogg",
		"res/rm_music_ingame_5.ogg",
		"res/rm_music_ingame_boss.ogg",
		"res/rm_music_menu.ogg",
		"res/snd_sw_laser_test.wav",
		"res/snd_enemy_dies_test.ogg",
		"res/snd_player_fire.ogg",
		"res/rm_sfx_alarm.ogg",
		"res/snd_sw_missile_test.ogg",
		"res/snd_bonus_round.wav",
		"res/snd_boss_dies.wav",
		"res/snd_deploy.wav",
		"res/snd_enemy_damaged.ogg",
		"res/snd_extra_life.wav",
		"res/snd_menu_confirm.ogg",
		"res/snd_player_dies.wav",
		"res/snd_player_respawn.wav",
		"res/snd_retrieve.wav",
		"res/snd_sw_collect.wav",
		"res/snd_sw_mine.wav",
		"res/snd_achievement.wav",};
}
